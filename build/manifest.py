# Prunes src/main/AndroidManifest.xml to the components whose class is in the build (a component dropped comes back from git).
import re,os
root='.'
full=open(root+'/src/main/AndroidManifest.xml').read()
pkg='com.pelnenix.bearing'
def present(name):
    c=pkg+name if name.startswith('.') else name
    return os.path.exists(root+'/target/classes/'+c.replace('.','/')+'.class')
out=[]; dropped=[]
# component elements: either self-closing or with a body
pat=re.compile(r'( *)<(activity|service|receiver|provider)\b(.*?)(/>|>.*?</\2>)\n',re.S)
def rep(m):
    name=re.search(r'android:name="([^"]+)"',m.group(3)).group(1)
    if present(name): return m.group(0)
    dropped.append(name); return ''
res=pat.sub(rep,full)
app=re.search(r'android:name="(\.client\.ApplicationDelegate)"',res)
if app and not present(app.group(1)):
    res=res.replace('        android:name=".client.ApplicationDelegate"\n',''); dropped.append('ApplicationDelegate')
open(root+'/src/main/AndroidManifest.xml','w').write(res)
print('dropped (not in the build):',' '.join(dropped))
